/*
 * Alternative type names; the last three all resolve to the same common.DeviceInfo.
 */
package utils

typealias AppInfo = common.AppInfo
typealias EdgeToEdgeHelper = common.EdgeToEdgeHelper
typealias DeviceUtils = common.DeviceInfo
typealias DeviceInfoCollector = common.DeviceInfo
typealias EmulatorChecker = common.DeviceInfo
